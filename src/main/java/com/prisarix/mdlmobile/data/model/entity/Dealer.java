/*
 * Dealer row whose two @DBField strings Model stores under columns of the same names.
 */
package com.prisarix.mdlmobile.data.model.entity;

import com.prisarix.mdlmobile.data.model.Model;

public class Dealer extends Model {
    @DBField
    public String DealerCode;

    @DBField
    public String DealerName;
}
