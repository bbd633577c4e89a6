/*
 * Reads an XML reply whose root element is sendmessage into a QuickKCSmsMsg with a pull parser,
 * one field per known child tag, matched case-insensitively. When the root closes, status, mid,
 * oid, phone and sendstatus are concatenated and passed with the received sign text to
 * KeyUtils.getMd5ReStr, and the result is stored as the flag.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.QuickKCSmsMsg;
import com.welmebex.mp.lib.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 短信验证码请求协议
 */
public class QuickPKCSmsMsgParser extends BaseXMLParser<QuickKCSmsMsg> {

	@Override
	public QuickKCSmsMsg parseXML(InputStream is, String encoding) throws Exception {
		//创建一个xml解析的工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//获得xml解析类的引用
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, encoding);
		//获得事件的类型
		int eventType = parser.getEventType();
		// Returned as null when the document has no sendmessage element; field tags must sit
		// inside the root, since their setters use this object.
		QuickKCSmsMsg sendMsg = null;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if("sendmessage".equalsIgnoreCase(parser.getName())){
					sendMsg = new QuickKCSmsMsg();
				}
				else if("status".equalsIgnoreCase(parser.getName())){
					// nextText leaves the parser on the field's end tag, so the loop's next()
					// moves beyond it.
					String str = parser.nextText();
					sendMsg.setStatus(str);
				}else if("statusdesc".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setStatusdesc(str);
				}else if("mid".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setMid(str);
				}else if("oid".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setOid(str);
				}else if("phone".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setPhone(str);
				}else if("sendstatus".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setSendstatus(str);
				}else if("sign".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setSign(str);
				}
				break;
			case XmlPullParser.END_TAG:
				if("sendmessage".equalsIgnoreCase(parser.getName())){
					// statusdesc and sign are excluded; status 0, mid M1, oid O1, phone 138 and
					// sendstatus 1 give 0M1O11381, and a field never set adds the text null.
					String sign = sendMsg.getStatus() + sendMsg.getMid() + 
							  sendMsg.getOid() + sendMsg.getPhone() + 
							  sendMsg.getSendstatus();
					sendMsg.setFlag(KeyUtils.getMd5ReStr(sign, sendMsg.getSign()));
				}
				break;
			}
			
			eventType = parser.next();
		}
		
		// Fields repeated in the reply keep the last value read.
		return sendMsg;
	}

}
