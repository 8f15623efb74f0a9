package agi.foundation.infrastructure;

/**
 * A service provided by objects that stand in place of objects to be given later, such as
 * the grid points of a coverage grid.
 */
public interface IPlaceHolderService
{
}
