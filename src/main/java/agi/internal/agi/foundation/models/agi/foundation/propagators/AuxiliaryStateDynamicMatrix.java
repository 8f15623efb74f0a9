/*
 * Makes a time-varying matrix available as auxiliary propagation state, stored as flat numbers for
 * its value and optionally its derivatives. The element itself only holds settings: the matrix,
 * its row and column counts and the derivative order. An evaluator built through an EvaluatorGroup
 * writes each derivative order's entries, row by row, into the auxiliary array. A converter reads
 * blocks of rows×columns numbers from the state vector back into a Motion1 of DenseMatrix values.
 * Both helpers copy the order and sizes when they are created, so later changes to the element do
 * not reach helpers that already exist.
 */
package agi.internal.agi.foundation.models.agi.foundation.propagators;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.CultureInfoHelper;
import agi.foundation.compatibility.IntHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.DenseMatrix;
import agi.foundation.coordinates.Matrix;
import agi.foundation.geometry.DynamicMatrix;
import agi.foundation.geometry.DynamicMatrixEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.propagators.advanced.AuxiliaryStateElement;
import agi.foundation.propagators.advanced.AuxiliaryStateElementConverter;
import agi.foundation.propagators.advanced.AuxiliaryStateElementEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * AuxiliaryState that retrieves values from a {@link DynamicMatrix}
 */
@Internal
public class AuxiliaryStateDynamicMatrix extends AuxiliaryStateElement {

	/**
	 * Source of the auxiliary values; getConverter and getEvaluator both throw
	 * PropertyInvalidException while it is null.
	 */
	private DynamicMatrix m_matrix;
	private int m_order;
	private int m_rows;
	private int m_columns;

	/**
	 * The identification joins a fixed prefix with this instance's hashCode() text in invariant
	 * culture. Rows, columns and order stay 0 until set, so getDimension() returns 0 until then.
	 */
	public AuxiliaryStateDynamicMatrix() {
		setIdentification("PropagationCovariance" + IntHelper.toString(this.hashCode(), CultureInfoHelper.getInvariantCulture()));
	}

	public AuxiliaryStateDynamicMatrix(int rowDimension, int columnDimension) {
		this();
		this.m_rows = rowDimension;
		this.m_columns = columnDimension;
	}

	protected AuxiliaryStateDynamicMatrix(AuxiliaryStateDynamicMatrix source, CopyContext context) {
		super(source, context);
		this.m_columns = source.m_columns;
		this.m_rows = source.m_rows;
		this.m_order = source.m_order;
		// The matrix goes through the copy context so that a deep copy can point at a copied
		// matrix; the int settings are copied as they are.
		this.m_matrix = (DynamicMatrix)context.updateReference(source.m_matrix);
	}

	public Object clone(CopyContext context) {
		return new AuxiliaryStateDynamicMatrix(this, context);
	}

	/**
	 * Equal only when the other element is this class with the same sizes, order and matrix
	 * definition. The final call resolves to the overload below, which subclasses can override.
	 */
	protected final boolean checkForSameDefinition(AuxiliaryStateElement other) {
		AuxiliaryStateDynamicMatrix otherElement = other instanceof AuxiliaryStateDynamicMatrix ? (AuxiliaryStateDynamicMatrix) other : null;
		return otherElement != null && DefinitionalObject.areSameDefinition(this.m_columns, otherElement.m_columns) && DefinitionalObject.areSameDefinition(this.m_rows, otherElement.m_rows)
				&& DefinitionalObject.areSameDefinition(this.m_order, otherElement.m_order) && DefinitionalObject.areSameDefinition(this.m_matrix, otherElement.m_matrix)
				&& this.checkForSameDefinition(otherElement);
	}

	/**
	 * Requires the exact runtime class, so an instance of a subclass never matches through this
	 * overload.
	 */
	protected boolean checkForSameDefinition(AuxiliaryStateDynamicMatrix other) {
		return other != null && other.getClass() == AuxiliaryStateDynamicMatrix.class;
	}

	protected int computeCurrentDefinitionHashCode() {
		return HashCode.combine(
				816472355,
				super.computeCurrentDefinitionHashCode(),
				DefinitionalObject.getDefinitionHashCode(this.m_columns),
				DefinitionalObject.getDefinitionHashCode(this.m_rows),
				DefinitionalObject.getDefinitionHashCode(this.m_order),
				DefinitionalObject.getDefinitionHashCode(this.m_matrix));
	}

	/**
	 * Only the matrix is reported as a dependency; the sizes and order are plain values.
	 */
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(this.m_matrix);
	}

	/**
	 * Gets the {@link DynamicMatrix} being used for the AuxiliaryState
	 */
	public final DynamicMatrix getAuxiliaryDynamicMatrix() {
		return this.m_matrix;
	}

	public final void setAuxiliaryDynamicMatrix(DynamicMatrix value) {
		this.throwIfFrozen();
		this.m_matrix = value;
	}

	/**
	 * Gets the row dimension of the {@link Matrix} being used.
	 */
	public final int getRowDimension() {
		return this.m_rows;
	}

	public final void setRowDimension(int value) {
		this.throwIfFrozen();
		this.m_rows = value;
	}

	/**
	 * Gets the column dimension of the {@link Matrix} being used.
	 */
	public final int getColumnDimension() {
		return this.m_columns;
	}

	public final void setColumnDimension(int value) {
		this.throwIfFrozen();
		this.m_columns = value;
	}

	/**
	 * Number of entries per derivative order. For example, a 6×6 matrix gives 36, and with order 1
	 * the converter reads 72 auxiliary slots.
	 */
	public int getDimension() {
		return this.m_rows * this.m_columns;
	}

	/**
	 * Gets the order of derivatives to retrieve from the matrix.
	 * Default is 0 (only the value).
	 */
	public int getOrder() {
		return this.m_order;
	}

	public void setOrder(int value) {
		this.throwIfFrozen();
		this.m_order = value;
	}

	/**
	 * The converter gets copies of the identification, order and sizes and never uses the matrix
	 * itself.
	 */
	public AuxiliaryStateElementConverter getConverter(int[] auxiliaryIndices) {
		if (this.m_matrix == null) {
			throw new PropertyInvalidException("AuxiliaryDynamicMatrix", PropertyInvalidException.PropertyCannotBeNull);
		}

		return new AuxiliaryConverter(this.getIdentification(), auxiliaryIndices, this.m_order, this.m_rows, this.m_columns);
	}

	/**
	 * Creation goes through the group's callback, so the group decides when createEvaluator runs
	 * instead of this method calling it directly.
	 */
	public AuxiliaryStateElementEvaluator getEvaluator(EvaluatorGroup group, int[] auxiliaryIndices) {
		if (this.m_matrix == null) {
			throw new PropertyInvalidException("AuxiliaryDynamicMatrix", PropertyInvalidException.PropertyCannotBeNull);
		}

		return group.createEvaluator(new EvaluatorGroup.Callback0<AuxiliaryStateElementEvaluator>(this, "createEvaluator", new Class[] { EvaluatorGroup.class }) {
			@Override
			public AuxiliaryStateElementEvaluator invoke(EvaluatorGroup group) {
				return createEvaluator(group);
			}
		});
	}
	
	/**
	 * Wraps the matrix's own evaluator, taken from the same group, using the order and sizes
	 * current at this call.
	 */
	private final AuxiliaryStateElementEvaluator createEvaluator(EvaluatorGroup group) {
		return new AuxiliaryEvaluator(this.m_matrix.getEvaluator(group), this.m_order, this.m_rows, this.m_columns);
	}

	/**
	 * Rebuilds matrix motion from a flat state vector through the index mapping given at
	 * construction.
	 */
	private static class AuxiliaryConverter extends AuxiliaryStateElementConverter {
		private int m_order;
		private int m_rows;
		private int m_cols;

		public AuxiliaryConverter(String identification, int[] indices, int order, int rows, int cols) {
			super(identification, indices);
			this.m_order = order;
			this.m_rows = rows;
			this.m_cols = cols;
		}

		private AuxiliaryConverter(AuxiliaryConverter source, CopyContext context) {
			super(source, context);
			this.m_order = source.m_order;
			this.m_rows = source.m_rows;
			this.m_cols = source.m_cols;
		}

		@Override
		public int getOrder() {
			return this.m_order;
		}

		@Override
		public int getDimension() {
			return this.m_rows * this.m_cols;
		}

		@Override
		public Class getTypeOfOutput() {
			return Matrix.class;
		}

		/**
		 * For each order k it reads getDimension() entries through the mapped positions
		 * k×dimension up to k×dimension+dimension−1. For example, a 2×3 matrix at order 1 reads
		 * the first derivative through indices[6] to indices[11].
		 */
		@Override
		public <T> Motion1<T> convertState(double[] state) {
			Matrix[] matrixMotion = new Matrix[this.getOrder() + 1];
			for (int k = 0; k <= this.getOrder(); ++k) {
				double[] values = new double[this.getDimension()];
				for (int i = 0; i < this.getDimension(); ++i) {
					values[i] = state[this.getAuxiliaryIndices()[k * this.getDimension() + i]];
				}

				// The flat block of values and the row count are handed to DenseMatrix, which
				// decides how the block is split into rows.
				matrixMotion[k] = new DenseMatrix(values, this.m_rows);
			}
			return (Motion1<T>)new Motion1(matrixMotion);
		}

		public Object clone(agi.foundation.infrastructure.CopyContext context) {
			return new AuxiliaryConverter(this, context);
		}

		/**
		 * Each call allocates its own arrays and only reads fields, so calls do not change any
		 * shared state.
		 */
		public boolean getIsThreadSafe() {
			return true;
		}
	}

	/**
	 * Pulls matrix motion from a DynamicMatrixEvaluator and writes it into the auxiliary array.
	 */
	private static class AuxiliaryEvaluator extends AuxiliaryStateElementEvaluator {
		private DynamicMatrixEvaluator m_eval;
		private int m_order;
		private int m_rows;
		private int m_cols;

		public AuxiliaryEvaluator(DynamicMatrixEvaluator eval, int order, int rows, int cols) {
			this.m_eval = eval;
			this.m_order = order;
			this.m_rows = rows;
			this.m_cols = cols;
		}

		protected AuxiliaryEvaluator(AuxiliaryEvaluator source, CopyContext context) {
			super(source, context);
			this.m_eval = source.m_eval;
			this.m_order = source.m_order;
			this.m_rows = source.m_rows;
			this.m_cols = source.m_cols;
			// The evaluator copied above is then replaced by whatever the copy context maps it to.
			this.updateEvaluatorReferences(context);
		}

		/**
		 * Entry (j,k) of derivative i goes to slot i×rows×cols + j×cols + k. For example, in a 2×3
		 * matrix the first-derivative entry (1,2) lands in slot 6+3+2 = 11. The outer loop stops
		 * at the order of the returned motion rather than at m_order.
		 */
		@Override
		public void computeAuxiliary(JulianDate date, PropagationStateArray auxiliary) {
			Motion1<Matrix> matrixMotion = this.m_eval.evaluate(date, this.m_order);
			for (int i = 0; i <= matrixMotion.getOrder(); ++i) {
				for (int j = 0; j < this.m_rows; ++j) {
					for (int k = 0; k < this.m_cols; ++k) {
						auxiliary.set(i * this.m_rows * this.m_cols + j * this.m_cols + k, (matrixMotion.get(i)).get(j, k));
					}
				}
			}
		}

		@Override
		public void updateEvaluatorReferences(CopyContext context) {
			this.m_eval = (DynamicMatrixEvaluator)context.updateReference(this.m_eval);
		}

		@Override
		public boolean isAvailable(JulianDate date) {
			return this.m_eval.isAvailable(date);
		}

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection coverage) {
			return this.m_eval.getAvailabilityIntervals(coverage);
		}

		@Override
		public boolean getIsThreadSafe() {
			return this.m_eval.getIsThreadSafe();
		}

		@Override
		public boolean getIsTimeVarying() {
			return this.m_eval.getIsTimeVarying();
		}

		public Object clone(agi.foundation.infrastructure.CopyContext context) {
			return new AuxiliaryEvaluator(this, context);
		}

		/**
		 * Disposes the wrapped matrix evaluator only when explicit disposal is requested.
		 */
		protected void dispose(boolean disposing) {
			if (disposing) {
				this.m_eval.dispose();
			}
		}
	}
}
