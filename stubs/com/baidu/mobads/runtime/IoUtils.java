// Plain stand-in for the Baidu mobads SDK, not the SDK: only what com.baidu.mobads.runtime.AdServices calls.
package com.baidu.mobads.runtime;

import com.baidu.mobads.interfaces.utils.IXAdIOUtils;

public class IoUtils implements IXAdIOUtils {
}
