/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves: only the
 * members AlSalah calls. The transport is com.evlalio.alsalah.stubs.SmsConnection.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
