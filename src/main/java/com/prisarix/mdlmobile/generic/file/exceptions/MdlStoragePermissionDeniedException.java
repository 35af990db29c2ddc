/*
 * File exception whose only constructor sets a fixed message saying public storage permission was
 * denied.
 */
package com.prisarix.mdlmobile.generic.file.exceptions;

public class MdlStoragePermissionDeniedException extends MdlFileException {
    public MdlStoragePermissionDeniedException(){
        super("Public Storage Permission Denied!");
    }
}
