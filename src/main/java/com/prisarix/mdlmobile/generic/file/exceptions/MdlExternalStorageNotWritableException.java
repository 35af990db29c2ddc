/*
 * File exception whose only constructor sets a fixed message saying public external storage is not
 * writable.
 */
package com.prisarix.mdlmobile.generic.file.exceptions;

public class MdlExternalStorageNotWritableException extends MdlFileException {
    public MdlExternalStorageNotWritableException(){
        super("Public External Storage not writable!");
    }
}
