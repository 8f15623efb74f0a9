package agi.foundation.coordinates;

import agi.foundation.ComponentLibrary;
import agi.foundation.DataUnavailableException;
import agi.foundation.Localization;
import agi.foundation.compatibility.MapHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.propagators.AuxiliaryStateDynamicMatrix;
import agi.foundation.propagators.AuxiliaryStateScalar;
import agi.foundation.propagators.AuxiliaryStateVector;
import agi.foundation.propagators.NumericalPropagatorDefinition;
import agi.foundation.propagators.PropagationDynamicMatrix;
import agi.foundation.propagators.PropagationScalar;
import agi.foundation.propagators.PropagationVector;
import agi.foundation.propagators.advanced.AuxiliaryStateElement;
import agi.foundation.propagators.advanced.PropagationPointElement;
import agi.foundation.propagators.advanced.PropagationStateElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/** Helper class for getting adapters for a numerical propagation segment. */
public final class NumericalPropagatorAdapterHelper
        extends DefinitionalObject {
    /** Initializes a new instance of the {@link NumericalPropagatorAdapterHelper} class. */
    public NumericalPropagatorAdapterHelper() {
        // The license is checked on public construction; copying does not repeat the check.
        ComponentLibrary.getModels().validateLicense();
    }


    private NumericalPropagatorAdapterHelper(
            @Nonnull NumericalPropagatorAdapterHelper instanceToCopy, @Nonnull CopyContext context) {
        super(instanceToCopy, context);

        // The propagator definition is mapped through the context, so a copy made in the same
        // operation is reused.
        this.m_numericalPropagatorDefinition = context.updateReference(instanceToCopy.m_numericalPropagatorDefinition);
    }

    /**
     Creates a new {@link DefinitionalObject} that is a copy of the current instance.

     @return A new instance that contains a deep mutable copy of this instance.
     */
    public Object clone(CopyContext context) {
        return new NumericalPropagatorAdapterHelper(this, context);
    }


    protected boolean checkForSameDefinition(DefinitionalObject other) {
        NumericalPropagatorAdapterHelper otherAsSelfType = (other instanceof NumericalPropagatorAdapterHelper) ? ((NumericalPropagatorAdapterHelper)other) : null;
        // Two helpers are the same definition exactly when their propagator definitions are.
        return otherAsSelfType != null
                && areSameDefinition(this.m_numericalPropagatorDefinition, otherAsSelfType.m_numericalPropagatorDefinition);
    }

    //region Public Methods

    /** Computes the hash code of the current definition of the instance. */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(98172341, DefinitionalObject.getDefinitionHashCode(this.m_numericalPropagatorDefinition),
                super.computeCurrentDefinitionHashCode());
    }

    /** Enumerates the objects that contribute to this object's definition. */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        // The propagator definition is the only state that feeds this object's equality and hash,
        // so it is the one dependency added.
        enumerator.enumerate(m_numericalPropagatorDefinition);
    }

    /** The map between adapter definitions that should be used for each propagation state, of a particular class. */
    private static Map<Class<?>, CreateAdapterCallback> s_adapterCreators = new LinkedHashMap<Class<?>, CreateAdapterCallback>();

    static {
        // Point elements adapt by reference frame, with the integration frame as the current
        // frame. The previous frame is left unset, so getAdapter takes it from the previous
        // adapter.
        MapHelper.add(s_adapterCreators, PropagationPointElement.class, new CreateAdapterCallback() {
            @Override
            public StateElementAdapterDefinition invoke(Object state) {
                PropagationPointElement point = (PropagationPointElement)state;
                agi.foundation.coordinates.ReferenceFrameAdapter adapter = new agi.foundation.coordinates.ReferenceFrameAdapter();
                adapter.setCurrentReferenceFrame(point.getIntegrationFrame());
                adapter.setElementIdentification(point.getIdentification());
                return adapter;
            }
        });
        MapHelper.add(s_adapterCreators, PropagationVector.class,
                new CreateAdapterCallback() {
                    @Override
                    public
                    StateElementAdapterDefinition invoke(Object state) {
                        PropagationVector vector = (PropagationVector)state;
                        // Vector elements adapt by axes, with the propagation axes as the current
                        // axes.
                        agi.foundation.coordinates.AxesAdapter adapter = new agi.foundation.coordinates.AxesAdapter();
                        adapter.setCurrentAxes(vector.getPropagationAxes());
                        adapter.setElementIdentification(vector.getIdentification());
                        return adapter;
                    }
                });
        MapHelper.add(s_adapterCreators, PropagationScalar.class, new CreateAdapterCallback() {
            @Override
            public
            StateElementAdapterDefinition invoke(Object state) {
                PropagationScalar scalar = (PropagationScalar)state;
                SimpleMotionAdapter adapter = new SimpleMotionAdapter<>();
                adapter.setElementIdentification(scalar.getIdentification());
                return adapter;
            }
        });
        MapHelper.add(s_adapterCreators, PropagationDynamicMatrix.class,
                new CreateAdapterCallback() {
                    @Override
                    public
                    StateElementAdapterDefinition invoke(Object state) {
                        PropagationDynamicMatrix matrix = (PropagationDynamicMatrix)state;
                        return new SimpleMotionAdapter<>(matrix.getIdentification());
                    }
                });
        MapHelper.add(s_adapterCreators, AuxiliaryStateDynamicMatrix.class,
                new CreateAdapterCallback() {
                    @Override
                    public
                    StateElementAdapterDefinition invoke(Object state) {
                        AuxiliaryStateDynamicMatrix matrix = (AuxiliaryStateDynamicMatrix)state;
                        return new SimpleMotionAdapter<>(matrix.getIdentification());
                    }
                });
        // Auxiliary scalars and vectors get adapters that leave their values unchanged.
        MapHelper.add(s_adapterCreators, AuxiliaryStateScalar.class,
                new CreateAdapterCallback() {
                    @Override
                    public
                    StateElementAdapterDefinition invoke(Object state) {
                        // Casting to the common base is enough, because only the identification is
                        // read.
                        AuxiliaryStateElement element = (AuxiliaryStateElement)state;
                        return new DoNothingStateElementAdapter(element.getIdentification());
                    }
                });
        MapHelper.add(s_adapterCreators, AuxiliaryStateVector.class,
                new CreateAdapterCallback() {
                    @Override
                    public
                    StateElementAdapterDefinition invoke(Object state) {
                        AuxiliaryStateElement element = (AuxiliaryStateElement)state;
                        return new DoNothingStateElementAdapter(element.getIdentification());
                    }
                });
    }

    /**
     Gets a map of definition types and adapter creators for those types. This includes all possible segment
     types.
     */
    public static Map<Class<?>, CreateAdapterCallback> getAdaptersForAllNumericalPropagatedSegments() {
        // Returns the live static map, so a change made through it affects lookups in every
        // helper.
        return s_adapterCreators;
    }


    /** Gets the elements represented by this adapter. */
    @Nonnull
    public final List<String> getElements() {
        ArrayList<String> retval = new ArrayList<String>();

        // With no propagator definition the result is an empty list. Integration elements are
        // listed before auxiliary ones.
        if (getPropagatorDefinition() != null) {
            for (PropagationStateElement propagationStateElement : getPropagatorDefinition().getIntegrationElements()) {
                retval.add(propagationStateElement.getIdentification());
            }

            for (AuxiliaryStateElement auxiliaryElement : getPropagatorDefinition().getAuxiliaryElements()) {
                retval.add(auxiliaryElement.getIdentification());
            }
        }

        return retval;
    }


    /**
     Gets the adapter for the given element identification.

     @param element Element idenitification to get the adapter for.
     @return Adapter to use for the passed in identification.
     @throws DataUnavailableException Could not find an adapter that supports the passed in element identification.
     */
    public final StateElementAdapterDefinition getAdapter(String element) {
        DefinitionalObject segmentStateElement = null;

        // Integration elements are searched before auxiliary ones, so an identification used by
        // both resolves to the integration element.
        for (PropagationStateElement propagationStateElement : getPropagatorDefinition().getIntegrationElements()) {
            if (ObjectHelper.equals(propagationStateElement.getIdentification(), element)) {
                segmentStateElement = propagationStateElement;
                break;
            }
        }

        if (segmentStateElement == null) {
            for (AuxiliaryStateElement auxiliaryElement : getPropagatorDefinition().getAuxiliaryElements()) {
                if (ObjectHelper.equals(auxiliaryElement.getIdentification(), element)) {
                    segmentStateElement = auxiliaryElement;
                    break;
                }
            }
        }

        if (segmentStateElement != null) {
            // Entries are tried in insertion order and the first class the element is an instance
            // of wins. A more specific class must therefore be added before any supertype that
            // another entry registers.
            for (Map.Entry<Class<?>, CreateAdapterCallback> pair : s_adapterCreators.entrySet()) {
                if (pair.getKey().isInstance(segmentStateElement)) {
                    // Each call builds a new adapter definition, so callers never share one
                    // instance.
                    return pair.getValue().invoke(segmentStateElement);
                }
            }
        }

        // Reached both when no element has this identification and when the element's class has no
        // creator in the map.
        throw new DataUnavailableException(Localization.getNoAdapterFactoryForElement());
    }


    /**
     Gets the integration element definition.

     @return The {@link NumericalPropagatorDefinition} adapted.
     */
    public final NumericalPropagatorDefinition getPropagatorDefinition() {
        return m_numericalPropagatorDefinition;
    }


    /**
     Sets the integration element definition.

     @param value Value for {@link NumericalPropagatorAdapterHelper#getPropagatorDefinition}
     */
    public final void setPropagatorDefinition(NumericalPropagatorDefinition value) {
        throwIfFrozen();
        m_numericalPropagatorDefinition = value;
    }


    /**
     Gets the object in which a given element in the numerical propagator is defined.

     @param element Element to get the defining object for.
     @return The object the element is defined in, or null if its adapter is not transformational.
     @throws DataUnavailableException Could not find an adapter that supports the passed in element identification.
     */
    public final Object getDefinedIn(String element) {
        StateElementAdapterDefinition adapter = this.getAdapter(element);
        TransformationalStateElementAdapterDefinition transformationalStateElementAdapterDefinition = adapter instanceof TransformationalStateElementAdapterDefinition ? (TransformationalStateElementAdapterDefinition)adapter : null;
        if (transformationalStateElementAdapterDefinition != null) {
            // This is the current frame or axes of a reference frame or axes adapter;
            // DoNothingStateElementAdapter results give null.
            return transformationalStateElementAdapterDefinition.getCurrentDefinedIn();
        } else {
            return null;
        }
    }

    //endregion Public Methods

    private NumericalPropagatorDefinition m_numericalPropagatorDefinition;
}
