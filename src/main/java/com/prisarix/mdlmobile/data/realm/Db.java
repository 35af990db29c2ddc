/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.prisarix.mdlmobile.data.realm;

public class Db {
}
