package agi.foundation;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.geometry.AxesEastNorthUp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The licence check stays in force: without the test-only helper a licensed constructor refuses.
 */
class LicensingTest
{
    @AfterEach
    void restore()
    {
        TestLicense.markValidated();
    }

    @Test
    void licensedConstructorRefusesWithoutLicence()
    {
        TestLicense.clear();
        LicenseException e = assertThrows(LicenseException.class, () -> new AxesEastNorthUp(null, null));
        assertTrue(e.getMessage().contains(ComponentLibrary.LicenseName));
        // A refusal is not remembered as a success: the next construction is refused too.
        assertThrows(LicenseException.class, () -> new AxesEastNorthUp(null, null));
    }
}
