/*
 * Pairs a contact name with its phone entries, each a number with a flag such as mobile or home.
 * Both classes keep the constructor arguments as given, the list included, and expose them through
 * getters.
 */
package com.quavador.aios.bean;

import java.util.List;

/**
 * A contact with its phone numbers, as AIOSContactDataNode posts it.
 */
public class ContactInfo {

	public static class PhoneInfo {
		private String number;
		private String flag;

		public PhoneInfo(String number, String flag) {
			this.number = number;
			this.flag = flag;
		}

		public String getNumber() {
			return number;
		}

		public String getFlag() {
			return flag;
		}
	}

	private String name;
	private List<PhoneInfo> phoneInfos;

	public ContactInfo(String name, List<PhoneInfo> phoneInfos) {
		this.name = name;
		this.phoneInfos = phoneInfos;
	}

	public String getName() {
		return name;
	}

	public List<PhoneInfo> getPhoneInfos() {
		return phoneInfos;
	}
}
