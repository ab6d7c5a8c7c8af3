// Plain stand-in for the Baidu mobads SDK, not the SDK: only what com.baidu.mobads.runtime.AdServices calls.
package com.baidu.mobads.error;

import com.baidu.mobads.interfaces.error.IXAdErrorCode;
import com.baidu.mobads.interfaces.utils.IXAdLogger;

public class AdErrorCodes implements IXAdErrorCode {

	public AdErrorCodes(IXAdLogger logger) {
	}
}
