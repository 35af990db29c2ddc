/*
 * Empty abstract base type with no members, so it cannot be instantiated directly.
 */
package com.prisarix.mdlmobile.permissions;

public abstract class Permission {
}
