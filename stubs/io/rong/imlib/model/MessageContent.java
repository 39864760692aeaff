/* Stand-in for the RongCloud IM message content (see RongIMClient): only the members the app calls. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
