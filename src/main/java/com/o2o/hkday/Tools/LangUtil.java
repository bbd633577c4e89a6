package com.o2o.hkday.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class LangUtil {
	// 获取对象中的所有属性

	public static Field[] getFields(Class<?> clazz) {
		return clazz.getDeclaredFields();
	}

	// 获取属性的get方法 参数1:对象的类类型 参数2：属性名
	public static Method getGetter(Class<?> clazz, String fieldname) {
		// The declared method named "get" + fieldname (ignoring case) is returned, or null when
		// none matches.
		Method[] method = clazz.getDeclaredMethods(); // 得到Class类中的所有方法
		Method m = null;
		for (int i = 0; i < method.length; i++) {
			if (method[i].getName().equalsIgnoreCase("get" + fieldname)) {
				m = method[i];
				break;
			}
		}
		return m;
	}

	// 调用方法，设值
	public static void setValue(Object bean, String fieldname, Object value) {
		// Every method named "set" + fieldname (ignoring case) is invoked, not just the first. A
		// failing call is printed and the loop continues.
		Method[] method = bean.getClass().getDeclaredMethods(); // 得到Class类中的所有方法
		for (int i = 0; i < method.length; i++) {
			if (method[i].getName().equalsIgnoreCase("set" + fieldname)) {
				try {
					method[i].invoke(bean, value);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 基本数据类型的Class
	 */
	public static Class<?> getWrapperClass(Class<?> classz) {
		// The listed types map to themselves. Any other class, including primitives such as
		// int.class, maps to String.class.
		if (classz.equals(String.class)) {
			return String.class;
		} else if (classz.equals(Integer.class)) {
			return Integer.class;
		} else if (classz.equals(Byte.class)) {
			return Byte.class;
		} else if (classz.equals(Long.class)) {
			return Long.class;
		} else if (classz.equals(Double.class)) {
			return Double.class;
		} else if (classz.equals(Float.class)) {
			return Float.class;
		} else if (classz.equals(Character.class)) {
			return Character.class;
		} else if (classz.equals(BigDecimal.class)) {
			return BigDecimal.class;
		} else if (classz.equals(BigInteger.class)) {
			return BigInteger.class;
		} else if (classz.equals(Boolean.class)) {
			return Boolean.class;
		} else if (classz.equals(Date.class)) {
			return Date.class;
		} else {
			return String.class;
		}
	}

}
