/*
 * Checks IDCardValidator.IDCardValidate, which returns null for an accepted number and a non-null
 * value otherwise. Only 15 or 18 characters pass, the birth date must exist and not lie ahead, and
 * the final character must match the check digit computed over the others.
 */
package cn.ralvirel.yggk.controller.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IDCardValidatorTest {

	@Test
	public void lengthMustBe15Or18() {
		// Only the 15-character number passes, and the 13- and 16-character ones fail.
		assertNull(IDCardValidator.IDCardValidate("110105491231002"));
		assertNotNull(IDCardValidator.IDCardValidate("1101054912310"));
		assertNotNull(IDCardValidator.IDCardValidate("1101051949123100"));
		assertNotNull(IDCardValidator.IDCardValidate("1101051949123100X1"));
	}

	@Test
	public void birthDateMustBeReal() {
		assertNotNull(IDCardValidator.IDCardValidate("410102200002301239"));	// 2月30日
		assertNotNull(IDCardValidator.IDCardValidate("410102199902291237"));	// 1999年不是闰年
		assertNotNull(IDCardValidator.IDCardValidate("110105491331002"));	// 13月
		assertNotNull(IDCardValidator.IDCardValidate("410102209901011236"));	// 未来
	}

	@Test
	public void checkDigitFollowsGb11643() {
		// Changing only the last character of an accepted number, to 7 or to X, fails it. So does
		// a letter among the digits.
		assertNull(IDCardValidator.IDCardValidate("110101199003071006"));
		assertNotNull(IDCardValidator.IDCardValidate("110101199003071007"));
		assertNotNull(IDCardValidator.IDCardValidate("11010119900307100X"));
		assertNotNull(IDCardValidator.IDCardValidate("1101011990030A1006"));
	}

	@Test
	public void lowerCaseXIsAccepted() {
		// The check character X is accepted in either case.
		assertNull(IDCardValidator.IDCardValidate("11010519491231002X"));
		assertNull(IDCardValidator.IDCardValidate("11010519491231002x"));
	}
}
