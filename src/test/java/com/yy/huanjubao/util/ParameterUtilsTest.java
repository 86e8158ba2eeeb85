/*
 * Pins down the ParameterUtils validators with accepted and rejected inputs. Most rejected inputs
 * differ from an accepted one in a single respect: the check character, length, a separator or a
 * character class. The methods are called statically and no server state is used.
 */
package com.yy.huanjubao.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.huanjubao.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules the account screens rest on (ParameterUtils). */
@RunWith(RobolectricTestRunner.class)
public class ParameterUtilsTest extends ServerTestBase {

    @Test
    public void idCardNeedsEighteenCharactersWithTheRightCheckCharacter() {
        // This and the number rejected three lines below differ only in the last digit, the check
        // character.
        assertTrue(ParameterUtils.checkIdentityCard("440304199001011233"));
        assertTrue(ParameterUtils.checkIdentityCard("11010519491231002X"));
        // The check character X is accepted in lower case too.
        assertTrue(ParameterUtils.checkIdentityCard("11010519491231002x"));
        assertFalse(ParameterUtils.checkIdentityCard("440304199001011234"));
        assertFalse(ParameterUtils.checkIdentityCard("44030419900101123"));
        assertFalse(ParameterUtils.checkIdentityCard("4403041990010112331"));
        assertFalse(ParameterUtils.checkIdentityCard("44030419900A011233"));
        // null is rejected with false, not an exception.
        assertFalse(ParameterUtils.checkIdentityCard(null));
        assertTrue(ParameterUtils.checkIdCardComplete("440304199001011233"));
        // checkIdCardComplete rejects a number masked with asterisks, even with the right length.
        assertFalse(ParameterUtils.checkIdCardComplete("4403**********1233"));
    }

    @Test
    public void realNameIsTwoToThirtyTwoChineseCharactersWithSingleInnerDots() {
        assertTrue(ParameterUtils.checkRealName("李四"));
        // Both the middle dot · and the ASCII period act as separators.
        assertTrue(ParameterUtils.checkRealName("阿依古丽·买买提"));
        assertTrue(ParameterUtils.checkRealName("约翰.史密斯"));
        assertFalse(ParameterUtils.checkRealName("李"));
        // Thirty-three characters, one over the maximum of 32.
        assertFalse(ParameterUtils.checkRealName("李四李四李四李四李四李四李四李四李四李四李四李四李四李四李四李四李"));
        assertFalse(ParameterUtils.checkRealName("·李四"));
        assertFalse(ParameterUtils.checkRealName("李四."));
        // Two separators next to each other are refused, as are separators at either end above.
        assertFalse(ParameterUtils.checkRealName("李··四"));
        assertFalse(ParameterUtils.checkRealName("Li Si"));
        assertFalse(ParameterUtils.checkRealName("李4"));
    }

    @Test
    public void mobileIsElevenDigitsOfThe13x15x18xSegments() {
        assertTrue(ParameterUtils.isMobiPhoneNum("13800138000"));
        assertTrue(ParameterUtils.isMobiPhoneNum("15912345678"));
        assertTrue(ParameterUtils.isMobiPhoneNum("18612345678"));
        // The 170 prefix is outside the accepted segments.
        assertFalse(ParameterUtils.isMobiPhoneNum("17012345678"));
        assertFalse(ParameterUtils.isMobiPhoneNum("1381234567"));
        assertFalse(ParameterUtils.isMobiPhoneNum("138123456789"));
        assertFalse(ParameterUtils.isMobiPhoneNum("1381234567a"));
    }

    @Test
    public void payPasswordIsSixToSixteenCharactersAndSmsCodeSixDigits() {
        assertTrue(ParameterUtils.isPayPwd("abc123"));
        assertTrue(ParameterUtils.isPayPwd("abcdefgh12345678"));
        assertFalse(ParameterUtils.isPayPwd("abc12"));
        assertFalse(ParameterUtils.isPayPwd("abcdefgh123456789"));
        // Six spaces have the right length but are refused.
        assertFalse(ParameterUtils.isPayPwd("      "));
        // The SMS code is checked as a string, so a leading zero is kept and accepted.
        assertTrue(ParameterUtils.isSMSCode("012345"));
        assertFalse(ParameterUtils.isSMSCode("01234"));
        assertFalse(ParameterUtils.isSMSCode("01234a"));
    }
}
