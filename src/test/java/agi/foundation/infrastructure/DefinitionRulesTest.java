/*
 * Checks the rules shared by definitional objects: objects with equal definitions compare equal
 * and hash alike, changing one breaks the match, freezing blocks setters, a CopyContext swaps
 * mapped references when cloning, and an EvaluatorGroup hands back one evaluator for objects of
 * the same definition. Each test builds fresh objects on the Earth-fixed frame of the Earth taken
 * from the current context.
 */
package agi.foundation.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ScalarAngleInRange;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Definitions, copies and evaluator sharing, which every definitional object of the jobs rests on.
 */
class DefinitionRulesTest
{
    @BeforeAll
    static void licence()
    {
        TestLicense.markValidated();
    }

    private static ReferenceFrame fixed()
    {
        return CentralBodiesFacet.getFromContext().getEarth().getFixedFrame();
    }

    @Test
    void sameDefinitionMeansSameHashAndFreezingStopsChanges()
    {
        // a and b are separate instances, so any match below comes from definition comparison, not
        // identity.
        PointFixedOffset a = new PointFixedOffset(fixed(), new Cartesian(1.0, 2.0, 3.0));
        PointFixedOffset b = new PointFixedOffset(fixed(), new Cartesian(1.0, 2.0, 3.0));
        assertTrue(a.isSameDefinition(b));
        assertEquals(a.getDefinitionHashCode(), b.getDefinitionHashCode());

        // b is not frozen yet, so the setter is allowed; moving z from 3 to 4 changes its
        // definition.
        b.setOffset(new Cartesian(1.0, 2.0, 4.0));
        assertFalse(a.isSameDefinition(b));
        // The test expects these two offsets to hash differently, not just to compare unequal.
        assertFalse(a.getDefinitionHashCode() == b.getDefinitionHashCode());

        // -0.0 == 0.0, so offsets of zero and negated zero are the same definition with the same hash.
        PointFixedOffset zero = new PointFixedOffset(fixed(), Cartesian.getZero());
        PointFixedOffset negatedZero = new PointFixedOffset(fixed(), Cartesian.getZero().multiply(-1.0));
        assertEquals(zero.getDefinitionHashCode(), negatedZero.getDefinitionHashCode());
        assertTrue(zero.isSameDefinition(negatedZero));
        // The same rule holds for scalar range bounds: lower bounds of 0.0 and -0.0 give the same
        // definition.
        assertTrue(new ScalarAngleInRange(null, 0.0, Math.PI).isSameDefinition(new ScalarAngleInRange(null, -0.0, Math.PI)));
        b.freeze();
        // Any RuntimeException passes, so the test pins down that a frozen object rejects the
        // change, not which exception type is thrown.
        assertThrows(RuntimeException.class, () -> b.setOffset(Cartesian.getZero()));
    }

    @Test
    void copyContextRemapsMappedReferencesAndKeepsTheRest()
    {
        ReferenceFrame frame = fixed();
        // The replacement is a distinct frame with the same origin and axes, so assertSame can
        // tell it apart from the original.
        ReferenceFrame replacement = new ReferenceFrame(new PointFixedOffset(frame, Cartesian.getZero()), frame.getAxes());
        PointFixedOffset point = new PointFixedOffset(frame, new Cartesian(5.0, 0.0, 0.0));

        CopyContext context = new CopyContext();
        context.addObjectMapping(frame, replacement);
        // clone returns Object, hence the cast; the context decides which references are swapped.
        PointFixedOffset copy = (PointFixedOffset) point.clone(context);
        assertNotSame(point, copy);
        assertSame(replacement, copy.getReferenceFrame());
        // Cloning leaves the source point pointing at its original frame.
        assertSame(frame, point.getReferenceFrame());
        // Without a mapping a reference is kept as it is.
        assertSame(frame, ((PointFixedOffset) point.clone(new CopyContext())).getReferenceFrame());
    }

    @Test
    void anEvaluatorGroupSharesEvaluatorsOfTheSameDefinition()
    {
        CentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        EvaluatorGroup group = new EvaluatorGroup();
        PointEvaluator first = new PointCartographic(earth, new Cartographic(0.1, 0.2, 0.0)).getEvaluator(group);
        PointEvaluator second = new PointCartographic(earth, new Cartographic(0.1, 0.2, 0.0)).getEvaluator(group);
        PointEvaluator other = new PointCartographic(earth, new Cartographic(0.1, 0.3, 0.0)).getEvaluator(group);
        // Two separately built points with equal definitions get the very same evaluator from one
        // group.
        assertSame(first, second);
        assertNotSame(first, other);
        // A different group does not share with the first one, even for an equal definition.
        assertNotSame(first, new PointCartographic(earth, new Cartographic(0.1, 0.2, 0.0)).getEvaluator(new EvaluatorGroup()));
    }
}
