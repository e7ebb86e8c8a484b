// Stand-in for DSBridge's CompletionHandler (com.github.wendux:DSBridge-Android, served only by
// JitPack): how a native method answers an asynchronous JavaScript call.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /** Answers the call with a value and ends it. */
    void complete(T retValue);

    /** Ends the call with no value. */
    void complete();

    /** Sends an intermediate value; the call stays open. */
    void setProgressData(T value);
}
