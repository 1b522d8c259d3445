/*
 * Checks DefaultLinkPolicy.check, which returns a Decision with an Action, the domain and reasons
 * carrying a code, detail and message. Domains are compared in ASCII Punycode form. Trusting a
 * domain turns later CONFIRM decisions for it into ALLOW. Reason messages come from a resolver and
 * fall back to English.
 */
package policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.KavanaTextPane.LinkPolicy.Action;
import gui.KavanaTextPane.LinkPolicy.Decision;

import org.junit.jupiter.api.Test;

class DefaultLinkPolicyTest {

    @Test
    void kannadaDomainConfirmedUntilTrusted() {
        DefaultLinkPolicy policy = new DefaultLinkPolicy();
        Decision d = policy.check("https://ಕನ್ನಡ.ಭಾರತ/ಪುಟ", "ಕನ್ನಡ ತಾಣ");
        assertEquals(Action.CONFIRM, d.action);
        // The Kannada host is reported in its IDNA ASCII form.
        assertEquals("xn--nscyua8p.xn--2scrj9c", d.domain);
        assertTrue(policy.trustDomain("ಕನ್ನಡ.ಭಾರತ"));
        assertEquals(Action.ALLOW, policy.check("https://ಕನ್ನಡ.ಭಾರತ/ಪುಟ", "ಕನ್ನಡ ತಾಣ").action);
        // Trust covers the domain whatever the scheme, so a mailto address at the same domain is
        // allowed too.
        assertEquals(Action.ALLOW, policy.check("mailto:ಕವಿ@ಕನ್ನಡ.ಭಾರತ", "ಕವಿ").action);
    }

    @Test
    void kannadaLabelWithALatinLetterWarns() {
        // One Latin a among Kannada letters makes the label mixed-script.
        Decision d = new DefaultLinkPolicy().check("https://ಕನ್ನaಡ.com/", "ಕನ್ನಡ");
        assertEquals(Action.WARN, d.action);
        assertEquals("idnmixed", d.reasons.get(0).code);
        // The reason's detail keeps the host in Unicode, not Punycode.
        assertEquals("ಕನ್ನaಡ.com", d.reasons.get(0).detail);
    }

    @Test
    void blockedLinksExplainedInTheBundlesLanguage() {
        DefaultLinkPolicy policy = new DefaultLinkPolicy();
        // As LanguageManager wires it: link.* keys of the bundle, English default when missing.
        policy.getMessages().setResolver(
                key -> key.equals("link.reason.protocol") ? "\"{0}:\" ಶಿಷ್ಟಾಚಾರಕ್ಕೆ ಅನುಮತಿ ಇಲ್ಲ." : null, "link.");
        // The resolver returns null for every key except link.reason.protocol, whose {0} is filled
        // with the scheme.
        Decision d = policy.check("javascript:alert('ನಮಸ್ಕಾರ')", "ಇಲ್ಲಿ ಒತ್ತಿ");
        assertEquals(Action.BLOCK, d.action);
        assertEquals("\"javascript:\" ಶಿಷ್ಟಾಚಾರಕ್ಕೆ ಅನುಮತಿ ಇಲ್ಲ.", d.reasons.get(0).message);
        Decision exe = policy.check("/home/ಕವಿ/ಕವನ.sh", null);
        assertEquals(Action.BLOCK, exe.action);
        // The resolver has no text for this reason, so the English default is used; the .sh
        // extension is blocked even for a local path with no scheme.
        assertEquals("Links to programs and scripts (.sh) are blocked.", exe.reasons.get(0).message);
    }
}
