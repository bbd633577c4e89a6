package com.o2o.hkday.model;

import java.util.List;

/**
 * The choices offered when registering or editing an account, as Gson reads them:
 * {"values":{"age_group":[{"value":...}],"monthly_income_group":[{"value":...}]}}.
 */
public class RegisterInfo {
	private ValuesEntity values;

	public ValuesEntity getValues() {
		return values;
	}

	public static class ValuesEntity {
		private List<GroupEntity> age_group;
		private List<GroupEntity> monthly_income_group;

		public List<GroupEntity> getAge_group() {
			return age_group;
		}

		public List<GroupEntity> getMonthly_income_group() {
			return monthly_income_group;
		}
	}

	/**
	 * One choice: the text shown in the spinner.
	 */
	public static class GroupEntity {
		private String value;

		public String getValue() {
			return value;
		}
	}
}
