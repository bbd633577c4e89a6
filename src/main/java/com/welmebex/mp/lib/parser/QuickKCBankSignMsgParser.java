/*
 * Parses an XML reply that carries either a signmessage or a paymessage root and returns whichever
 * object it built, typed as Object so callers must check its class. A state value, isfinish,
 * records which root opened first: 1 before any root, 2 for signmessage, 3 for paymessage. That
 * state decides which object the child elements fill and which end tag triggers the flag step. At
 * the matching root's end tag, selected fields are joined and passed with the received sign text
 * to KeyUtils.getMd5ReStr, and its result is stored as the flag.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.PEQuickPayMsg;
import com.welmebex.mp.lib.domain.QuickKCSignMsg;
import com.welmebex.mp.lib.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 商户请求协议
 */
public class QuickKCBankSignMsgParser extends BaseXMLParser<Object> {

	@Override
	public Object parseXML(InputStream is, String encoding) throws Exception {
		//创建一个xml解析的工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//获得xml解析类的引用
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, encoding);
		//获得事件的类型
		int eventType = parser.getEventType();
		// Only one of these two is created in a run, chosen by whichever root element appears
		// first.
		QuickKCSignMsg quickKCSignMsg = null;
		PEQuickPayMsg quickpayMsg = null;
		//定义是否进入相应的流程
		int isfinish = 1;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Roots are recognised only while the state is 1, so a later signmessage or
				// paymessage neither switches the kind nor creates a fresh object, and repeated
				// fields just overwrite earlier values.
				if (isfinish == 1) {
					if("signmessage".equalsIgnoreCase(parser.getName())){
						quickKCSignMsg = new QuickKCSignMsg();
						// The state changes before the field checks below run on this same tag; a
						// root name matches none of the field names, so nothing is set from it.
						isfinish = 2;
					}else if ("paymessage".equalsIgnoreCase(parser.getName())) {
						isfinish = 3;
						quickpayMsg = new PEQuickPayMsg();
					}
				}
				 
				if (isfinish == 2) {
					if("status".equalsIgnoreCase(parser.getName())){
						// nextText consumes the field's text and its end tag, so field end tags
						// never reach the END_TAG case.
						String str = parser.nextText();
						quickKCSignMsg.setStatus(str);
					}else if("statusdesc".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setStatusdesc(str);
					}else if("mid".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setMid(str);
					}else if("oid".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setOid(str);
					}else if("cardno".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setCardno(str);
					}else if("enctype".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setEnctype(str);
					}else if("signstatus".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setSignstatus(str);
					}else if("signdata".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setSigndata(str);
					}else if("tokenId".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setTokenId(str);
					}else if("sign".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickKCSignMsg.setSign(str);
					}
				}
					
				if (isfinish == 3) {
					if("status".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickpayMsg.setStatus(str);
					}else if("statusdesc".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickpayMsg.setStatusdesc(str);
					}else if("mid".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickpayMsg.setMid(str);
					}else if("oid".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickpayMsg.setOid(str);
					}else if("pstatus".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickpayMsg.setPstatus(str);
					}else if("pstring".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickpayMsg.setPstring(str);
					}else if("sign".equalsIgnoreCase(parser.getName())){
						String str = parser.nextText();
						quickpayMsg.setSign(str);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (isfinish == 2) {
					if ("signmessage".equalsIgnoreCase(parser
							.getName())) {
						// tokenId is included while statusdesc, signdata and sign are not; status
						// 0, mid M1, oid O1, cardno 622, enctype 1, signstatus 1 and tokenId T9
						// give 0M1O162211T9.
						String sign = quickKCSignMsg.getStatus()
								+ quickKCSignMsg.getMid()
								+ quickKCSignMsg.getOid()
								+ quickKCSignMsg.getCardno()
								+ quickKCSignMsg.getEnctype()
								+ quickKCSignMsg.getSignstatus()
								+ quickKCSignMsg.getTokenId();
						quickKCSignMsg
								.setFlag(KeyUtils.getMd5ReStr(sign,
										quickKCSignMsg.getSign()));
					}
				}else if (isfinish == 3){
					if ("paymessage".equalsIgnoreCase(parser.getName())) {
						// Pay replies sign over status, mid, oid and pstatus only; status 0, mid
						// M1, oid O1 and pstatus 1 give 0M1O11.
						String sign = quickpayMsg.getStatus()
								+ quickpayMsg.getMid()
								+ quickpayMsg.getOid() 
								+ quickpayMsg.getPstatus();
						quickpayMsg.setFlag(KeyUtils.getMd5ReStr(sign, quickpayMsg.getSign()));
					}
				}
				break;
			}
			
			eventType = parser.next();
		}
		
		// State 2 returns the sign message; states 1 and 3 both take the else branch, so a
		// document with neither root returns null.
		if (isfinish == 2) {
			return quickKCSignMsg;
		}else {
			return quickpayMsg;
		}
	}

}
