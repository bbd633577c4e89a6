/*
 * Reads an XML reply whose root element is openmessage into a PEUpopSignMsg using a pull parser.
 * Each known child element sets one field, tag names match case-insensitively, and other tags are
 * skipped. When the root element closes, selected fields are joined and passed with the received
 * sign text to KeyUtils.getMd5ReStr, and its result becomes the flag.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.PEUpopSignMsg;
import com.welmebex.mp.lib.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 开通短信 xml 解析
 */
public class PEUpopSignMsgParser extends BaseXMLParser<PEUpopSignMsg> {

	@Override
	public PEUpopSignMsg parseXML(InputStream is, String encoding)
			throws Exception {
		//创建一个xml解析的工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//获得xml解析类的引用
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, encoding);
		//获得事件的类型
		int eventType = parser.getEventType();
		// Stays null, and is returned as null, when no openmessage element occurs; the field
		// setters below all call this object, so field tags are expected inside the root element.
		PEUpopSignMsg PEUpopSignMsg = null;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if("openmessage".equalsIgnoreCase(parser.getName())){
					PEUpopSignMsg = new PEUpopSignMsg();
				}
				else if("status".equalsIgnoreCase(parser.getName())){
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the next() at the loop bottom steps past that end tag before the switch sees
					// it.
					String str = parser.nextText();
					PEUpopSignMsg.setStatus(str);
				}else if("statusdesc".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					PEUpopSignMsg.setStatusdesc(str);
				}else if("mid".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					PEUpopSignMsg.setMid(str);
				}else if("oid".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					PEUpopSignMsg.setOid(str);
				}else if("cardno".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					PEUpopSignMsg.setCardno(str);
				}else if("enctype".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					PEUpopSignMsg.setEnctype(str);
				}else if("openstatus".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					PEUpopSignMsg.setOpenstatus(str);
				}else if("opendesc".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					PEUpopSignMsg.setOpendesc(str);
				}else if("sign".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					PEUpopSignMsg.setSign(str);
				}
				break;
			case XmlPullParser.END_TAG:
				if("openmessage".equalsIgnoreCase(parser.getName())){
					// Only status, mid, oid, cardno, enctype and openstatus enter the string, in
					// that order and with no separator; statusdesc, opendesc and sign are left
					// out. For status 0, mid M1, oid O1, cardno 622, enctype 1 and openstatus 1
					// the string is 0M1O162211, and a field never set adds the text null.
					String sign = PEUpopSignMsg.getStatus() + PEUpopSignMsg.getMid() +
							 PEUpopSignMsg.getOid() + PEUpopSignMsg.getCardno() +
							 PEUpopSignMsg.getEnctype() + PEUpopSignMsg.getOpenstatus();
					PEUpopSignMsg.setFlag(KeyUtils.getMd5ReStr(sign, PEUpopSignMsg.getSign()));
				}
				break;
			}
			eventType = parser.next();
		}
		
		// The result holds whatever the last occurrence of each field set.
		return PEUpopSignMsg;
	}

}
