/*
 * Stand-in for the WeChat SDK, which hands requests to the WeChat app: not had here. See the README.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
