/*
 * File exception whose only constructor sets a fixed message about failing to resolve the queue
 * file.
 */
package com.prisarix.mdlmobile.generic.file.exceptions;

public class MdlQueueFileNotResolved extends MdlFileException {
    public MdlQueueFileNotResolved(){
        super("Unable to resolve Queue File");
    }
}
