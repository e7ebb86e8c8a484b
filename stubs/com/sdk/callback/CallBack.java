// Stand-in for the carrier login SDK's result callback type (com.sdk.callback.CallBack); the project
// only passes it on to BaseClient.
package com.sdk.callback;

public interface CallBack<T> {
}
