/*
 * Empty subclass offering UnityPlayerNativeActivity under the UnityPlayerActivity name.
 */
package com.go.xxzg;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
