/*
 * Callback interface that receives each error as a b_2.
 */
package com.unity3d.scar.adapter.common;

/**
 * Told of the ad adapter's errors.
 */
public interface d_2 {
    void handleError(b_2 error);
}
