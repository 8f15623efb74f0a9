package agi.foundation.propagators;

import agi.foundation.Localization;

/// <summary>
/// The exception that is thrown when a numerical propagation error occurs.
/// </summary>
public class NumericalPropagationException extends RuntimeException
{
  /// <summary>
  /// Constructs a new instance of the class.
  /// </summary>
  public NumericalPropagationException()
  {
    // The no-argument and cause-only constructors both use the localized default message.
    super(Localization.getNumericalPropagationException());
  }

  /// <summary>
  /// Constructs a new instance of the class.
  /// </summary>
  ///
  /// <param name="message">The message.</param>
  public NumericalPropagationException(String message)
  {
    super(message);
  }

  /// <summary>
  /// Constructs a new instance of the class.
  /// </summary>
  ///
  /// <param name="message">The message.</param>
  /// <param name="innerException">The inner exception.</param>
  public NumericalPropagationException(String message, RuntimeException innerException)
  {
    // Only a RuntimeException can be the cause, so a checked exception has to be wrapped before it
    // is passed here.
    super(message, innerException);
  }

  /// <summary>
  /// Constructs a new instance of the class.
  /// </summary>
  ///
  /// <param name="innerException">The inner exception.</param>
  public NumericalPropagationException(RuntimeException innerException)
  {
    super(Localization.getNumericalPropagationException(), innerException);
  }
}
