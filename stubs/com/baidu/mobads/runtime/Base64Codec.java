// Plain stand-in for the Baidu mobads SDK, not the SDK: only what com.baidu.mobads.runtime.AdServices calls.
package com.baidu.mobads.runtime;

import com.baidu.mobads.interfaces.utils.IBase64;

public class Base64Codec implements IBase64 {
}
