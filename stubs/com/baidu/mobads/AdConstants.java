// Plain stand-in for the Baidu mobads SDK, not the SDK: only what com.baidu.mobads.runtime.AdServices calls.
package com.baidu.mobads;

import com.baidu.mobads.interfaces.utils.IXAdConstants;

public class AdConstants implements IXAdConstants {
}
