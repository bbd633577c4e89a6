/*
 * Parses an XML reply whose root element is paymessage into a PEQuickPayMsg with a pull parser,
 * setting a field for each known child tag, compared case-insensitively. When the root closes,
 * status, mid, oid and pstatus are concatenated and passed with the received sign text to
 * KeyUtils.getMd5ReStr, whose result is stored as the flag.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.PEQuickPayMsg;
import com.welmebex.mp.lib.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 交易请求信息解析
 */
public class QuickPayMsgParser extends BaseXMLParser<PEQuickPayMsg> {

	@Override
	public PEQuickPayMsg parseXML(InputStream is, String encoding) throws Exception {
		//创建一个xml解析的工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//获得xml解析类的引用
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, encoding);
		//获得事件的类型
		int eventType = parser.getEventType();
		// Remains null, and is returned so, when no paymessage element appears; field setters act
		// on this object, so fields must follow the root's start tag.
		PEQuickPayMsg payMsg = null;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if("paymessage".equalsIgnoreCase(parser.getName())){
					payMsg = new PEQuickPayMsg();
				}
				else if("status".equalsIgnoreCase(parser.getName())){
					// nextText consumes the text and stops on the field's end tag, which the
					// next() call at the loop bottom skips.
					String str = parser.nextText();
					payMsg.setStatus(str);
				}else if("statusdesc".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					payMsg.setStatusdesc(str);
				}else if("mid".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					payMsg.setMid(str);
				}else if("oid".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					payMsg.setOid(str);
				}else if("pstatus".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					payMsg.setPstatus(str);
				}else if("pstring".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					payMsg.setPstring(str);
				}else if("sign".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					payMsg.setSign(str);
				}
				break;
			case XmlPullParser.END_TAG:
				if("paymessage".equalsIgnoreCase(parser.getName())){
					// pstring, statusdesc and sign are not part of the string; status 0, mid M1,
					// oid O1 and pstatus 1 give 0M1O11, and an unset field adds the text null.
					String sign = payMsg.getStatus() + payMsg.getMid() + 
							  payMsg.getOid() + payMsg.getPstatus();
					payMsg.setFlag(KeyUtils.getMd5ReStr(sign, payMsg.getSign()));
				}
				break;
			}
			
			eventType = parser.next();
		}
		
		return payMsg;
	}

}
