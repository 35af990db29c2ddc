/*
 * Reflection-based base class for entities. Public fields marked @DBField map by name to database
 * columns: getValues writes them out, and setCursor reads one row back. getListFromCursor calls
 * setCursor once per row. toParamString builds a URL-encoded form string from declared instance
 * fields, copy fills fields from a JSONObject by key, and toJsonString writes only @Expose fields
 * through Gson. Field names double as column names and JSON keys, so renaming a field changes the
 * name that is stored and sent.
 */
package com.prisarix.mdlmobile.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Model {
    /**
     * RUNTIME retention is required because getValues tests for the annotation with
     * isAnnotationPresent while the app runs; with any shorter retention no field would be
     * written.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DBField{}

    public Model(){
    }

    /**
     * Creates one T per row, starting from the first row whatever the cursor's current position. T
     * needs an accessible no-argument constructor for newInstance. A null or empty cursor gives an
     * empty list. A row whose instance cannot be created or filled is logged and skipped, so the
     * list can be shorter than getCount. The cursor is left past its last row and is not closed
     * here.
     */
    public static <T extends Model> ArrayList<T> getListFromCursor(Cursor cursor, Class<T> type){
        ArrayList<T> list = new ArrayList<T>();
        if(cursor !=null && cursor.getCount() > 0){
            cursor.moveToFirst();
            do{
                try {
                    T t=  type.newInstance();
                    t.setCursor(cursor);
                   list.add(t);
                }catch (Exception e){
                    Log.e("Model", "Error creating model: " + e.getMessage());
                    e.printStackTrace();
                }
            }while (cursor.moveToNext());
        }
        return list;
    }

    public ContentValues getValues() throws Exception{
        ContentValues values = new ContentValues();
        for(Field f:this.getClass().getFields()){
            try{
                if(f.isAnnotationPresent(Model.DBField.class)){
                Class type = f.getType();
                String colName = f.getName();
                    if(type.equals(String.class)){
                        values.put(colName, (String) f.get(this));
                    }else if(type.equals(int.class) || type.equals(Integer.class)){
                        Integer value = (Integer) f.get(this);
                        values.put(colName, value == null?0:value);
                    }else if(type.equals(long.class) || type.equals(Long.class)){
                        values.put(colName, ((Long) f.get(this)).longValue());
                    }else if(type.equals(boolean.class)){
                        values.put(colName, f.getBoolean(this)?1:0);
                    }else if( type.equals(float.class)) {
                        values.put(colName, f.getFloat(this));
                    }else if(type.equals(Date.class)){
                        Date date = (Date) f.get(this);
                        values.put(colName, date == null? 0:date.getTime());
                    }
                }
            }catch (Exception ex){
                Log.e("Model", "error getting values: "+ex.getMessage());
                ex.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Fills fields from the cursor's current row only. Each column name is looked up as a public
     * field of the same name; a column with no such field, or with an unhandled type, is ignored
     * silently. A boolean is true only for the value 1, and a Date is null for zero or negative
     * milliseconds, which matches the 0 that getValues writes for a null Date.
     */
    @SuppressWarnings("unchecked")
    public void setCursor(Cursor cursor){

        String [] colnames = cursor.getColumnNames();
        int i=0;
        for (String colname:colnames) {
            try{
                Field f = this.getClass().getField(colname);
                Class type = f.getType();

                if(type.equals(int.class)  || type.equals(Integer.class)){
                    f.set(this, cursor.getInt(i));
                }else if(type.equals(long.class) || type.equals(Long.class)){
                    f.set(this, cursor.getLong(i));
                }else if(type.equals(double.class)){
                    f.set(this, cursor.getDouble(i));
                }else if(type.equals(String.class)){
                    f.set(this, cursor.getString(i));
                }else if(type.equals(boolean.class)){
                    int val = cursor.getInt(i);
                    f.set(this, val == 1);
                }else if(type.equals(Date.class)){
                    long time = cursor.getLong(i);
                    f.set(this, time> 0?new Date(time):null);
                }
            }catch (Exception e){}
            // Advances for every column, matched or not, so i stays equal to the index of colname
            // for the cursor getters.
            i++;
        }
    }

	/**
	 * Uses only instance fields declared on the concrete class, not inherited ones. For example,
	 * Email "a@b" with a null PassWord gives "Email=a%40b&PassWord= ", and the last pair ends in a
	 * space.
	 */
	public final String toParamString() throws UnsupportedEncodingException, IllegalArgumentException, IllegalAccessException {
		Field[] fields = getClass().getDeclaredFields();
		String out = "";
		for(int i=0; i< fields.length; i++){
    	    if(Modifier.isStatic(fields[i].getModifiers())) continue;
    	    String key = fields[i].getName();
    		// String.valueOf turns a null field into "null", which the check below then blanks, so
    		// a null field and the literal text "null" both end up empty.
    		String value = URLEncoder.encode(String.valueOf(fields[i].get(this)), "UTF-8");
    		if(value==null || value.equals("null"))
        		value="";
    		out+= key + "=" + value + (i < fields.length-1?'&':' ');
    	}
		return out;
	}
	
    /**
     * Only keys that name a public field are used. The type test is a substring match on the
     * type's name, so primitive int, primitive double and java.lang.String are filled, while
     * wrappers such as java.lang.Integer and java.lang.Double match no branch and are left
     * unchanged. A missing field or an unconvertible value is logged and that key is skipped.
     * Returns this.
     */
    public Object copy(JSONObject mjso) throws IllegalArgumentException,IllegalAccessException, NoSuchFieldException, JSONException  {
    	Iterator<String> iterator = mjso.keys();
    	while(iterator.hasNext()){
    		String key = iterator.next();
    		try{
        		Field f = this.getClass().getField(key);
        		String t = f.getType().getName();
        		if (t.contains("int")){
        			f.set(this, mjso.getInt(key));
        		}else if(t.contains("double")){
        			f.set(this, mjso.getDouble(key));
        		}else if(t.contains("String")){
        			f.set(this, mjso.getString(key));
        		}
    		}catch(Exception e){
    			Log.e("BaseModel.copy key:"+key+" not found in model", e.getMessage());
    		}
    	}
    	return this;
    }
    
    public String toJsonString(){
    	Gson gson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create();
    	
    	return gson.toJson(this);
    }
    
}
