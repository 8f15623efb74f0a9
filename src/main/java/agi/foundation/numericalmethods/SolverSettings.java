package agi.foundation.numericalmethods;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * The definition shared by {@link SolverConstraintSettings} and {@link SolverVariableSettings}:
 * fixed numeric settings and a scaling.
 * @param <TScaling> The type of the scaling.
 */
abstract class SolverSettings<TScaling extends DefinitionalObject> extends DefinitionalObject
{
    /**
     * Initializes a new instance.
     * @param scaling The scaling.
     * @param values The numeric settings, in the order the derived class reads them.
     */
    SolverSettings(TScaling scaling, @Nonnull double... values)
    {
        m_scaling = scaling;
        m_values = values;
    }

    /**
     * Initializes a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    SolverSettings(@Nonnull SolverSettings<TScaling> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_values = existingInstance.m_values;
        m_scaling = context.updateReference(existingInstance.m_scaling);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        if (other == null || other.getClass() != getClass())
        {
            return false;
        }
        SolverSettings<?> o = (SolverSettings<?>) other;
        for (int i = 0; i < m_values.length; i++)
        {
            if (!areSameDefinition(m_values[i], o.m_values[i]))
            {
                return false;
            }
        }
        return areSameDefinition(m_scaling, o.m_scaling);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(getClass().getName().hashCode(), super.computeCurrentDefinitionHashCode(), Arrays.hashCode(m_values),
                getDefinitionHashCode(m_scaling));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_scaling);
    }

    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        if (m_scaling != null)
        {
            m_scaling.freeze();
        }
    }

    /**
     * Gets the scaling.
     */
    public final TScaling getScaling()
    {
        return m_scaling;
    }

    /**
     * Gets one of the numeric settings.
     * @param index The index of the setting, in the order given to the constructor.
     */
    final double getValue(int index)
    {
        return m_values[index];
    }

    /**
     * The numeric settings; never changed, so copies share them.
     */
    @Nonnull
    private final double[] m_values;
    /**
     * The scaling.
     */
    TScaling m_scaling;
}
