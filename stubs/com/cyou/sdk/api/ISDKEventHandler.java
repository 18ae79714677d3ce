/* Stand-in for the account/payment SDK's event callback: the SDK reports events through it. */
package com.cyou.sdk.api;

import android.os.Bundle;

public interface ISDKEventHandler {
	void handleEvent(int event, Bundle bundle);
}
