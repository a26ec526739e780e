/*
 * A single callback that receives the MfsResponse a QR flow ends with.
 */
package com.beldevex.mfs;

import com.beldevex.common.MfsResponse;

public interface IMfsActionQR {

    void onCompleted(MfsResponse response);
}
