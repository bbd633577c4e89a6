/*
 * Reads the whole reply into memory, logs it, replaces every & with @, and parses the result with
 * a pull parser into a SendMailMsg whose root element is sendymessage. Known child tags, compared
 * case-insensitively, each set one field. When the root closes, status, mid, oid, cardno, mail and
 * sendstatus are concatenated and passed with the received sign text to KeyUtils.getMd5ReStr, and
 * the result is stored as the flag.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.SendMailMsg;
import com.welmebex.mp.lib.utils.KeyUtils;
import com.welmebex.mp.lib.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 邮件验证码请求返回协议
 */
public class SendMailMsgParser extends BaseXMLParser<SendMailMsg> {

	@Override
	public SendMailMsg parseXML(InputStream is, String encoding) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		StringBuffer sb = new StringBuffer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream is read to its end in 1024-byte chunks, so the whole reply is held in memory
		// before parsing starts.
		while((len = is.read(buffer)) != -1){
			bos.write(buffer, 0, len);
		}
		// The bytes are decoded with the caller's encoding and encoded again with it below, so the
		// parser receives the same charset it is told to expect.
		sb.append(new String(bos.toByteArray(), encoding));
		
		Logger.i("CardInfoParser", sb.toString());
		// A bare & is not allowed in XML text, so replacing it lets values containing it be
		// parsed; those values come back with @ in place of &, and entity references such as &amp;
		// are no longer expanded.
		Logger.i("CardInfoParser", sb.toString().replaceAll("&", "@"));
		// 把 & 替换成 @ 后再解析
		String str1_ = sb.toString().replaceAll("&", "@");
		is = new ByteArrayInputStream(str1_.getBytes(encoding));
		//创建一个xml解析的工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//获得xml解析类的引用
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, encoding);
		//获得事件的类型
		int eventType = parser.getEventType();
		SendMailMsg sendMsg = null;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// The root element name checked here is sendymessage, and the end-tag check below
				// uses the same name.
				if("sendymessage".equalsIgnoreCase(parser.getName())){
					sendMsg = new SendMailMsg();
				}
				else if("status".equalsIgnoreCase(parser.getName())){
					// nextText leaves the parser on the field's end tag, so that end tag is passed
					// over by the next() call.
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
				}else if("cardno".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setCardNo(str);
				}else if("mail".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setMail(str);
				}else if("sendstatus".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setSendstatus(str);
				}else if("sign".equalsIgnoreCase(parser.getName())){
					String str = parser.nextText();
					sendMsg.setSign(str);
				}
				break;
			case XmlPullParser.END_TAG:
				if("sendymessage".equalsIgnoreCase(parser.getName())){
					// statusdesc and sign are excluded; status 0, mid M1, oid O1, cardno 622, mail
					// a@b and sendstatus 1 give 0M1O1622a@b1. The mail and other values here are
					// the already substituted text, so any & in them appears as @.
					String sign = sendMsg.getStatus() + sendMsg.getMid() + 
							  sendMsg.getOid() + sendMsg.getCardNo() + 
							  sendMsg.getMail() + sendMsg.getSendstatus();
					sendMsg.setFlag(KeyUtils.getMd5ReStr(sign, sendMsg.getSign()));
				}
				break;
			}
			
			eventType = parser.next();
		}
		// Null is returned when no sendymessage element was found.
		return sendMsg;
	}

}
