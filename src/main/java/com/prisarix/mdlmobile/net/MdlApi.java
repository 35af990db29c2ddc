/*
 * Declares the server endpoints as Retrofit calls whose relative paths resolve against the base
 * API URL. Every endpoint except login starts with the literal authtoken segment, which
 * AuthInterceptor replaces with the account token when the call goes through the secured client.
 * Login carries no such segment and suits the unsecured client. Each method returns a Call that
 * the caller runs with execute or enqueue.
 */
package com.prisarix.mdlmobile.net;

import com.prisarix.mdlmobile.data.model.entity.LicensedFeature;
import com.prisarix.mdlmobile.data.model.entity.Login;
import com.prisarix.mdlmobile.data.model.entity.MobileDevice;
import com.prisarix.mdlmobile.data.model.entity.MobileSession;
import com.prisarix.mdlmobile.data.model.entity.SdcLocation;
import com.prisarix.mdlmobile.data.model.entity.SuccessResult;
import com.prisarix.mdlmobile.data.model.entity.SuccessResult2;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.data.model.entity.UserPreference;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MdlApi {
    /**
     * Must match the segment text in the paths below, since AuthInterceptor finds the token
     * position by this exact value.
     */
    public static final String AUTH_TOKEN_SEGMENT =  "authtoken";

    @POST("validate_login")
    Call<MobileSession> login(@Body Login mdlLogin);

    @POST("authtoken/update_preferences")
    Call<List<UserPreference>> updateUserPreferences(@Body List<UserPreference> preferences);

   @GET("authtoken/user_preferences")
   Call<List<UserPreference>> userPreferences();

   /**
    * isdev travels as a path segment, so updateDevice passes the string "false".
    */
   @POST("authtoken/updatemobiledevice/{isdev}")
   Call<SuccessResult> updateDevice(@Body MobileDevice mdlDevice, @Path("isdev") String isdev);

   @GET("authtoken/logout")
   Call<SuccessResult> logout();

    /* Locations */
   @GET("authtoken/sdclocation")
   Call<List<SdcLocation>> sdcLocations();

    /* Tag Assignment */
    @POST("authtoken/assign_tag")
    Call<SuccessResult2> assignTag(@Body TagAssignment mdlTag);

    @GET("authtoken/get_licensed_features")
    Call<List<LicensedFeature>> licensedFeatures();
}
