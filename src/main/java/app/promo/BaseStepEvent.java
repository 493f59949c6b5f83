package app.promo;

/**
 * Base of the activation step navigation events (ViewStep.NextStepEvent, ViewStep.BackStepEvent).
 */
public class BaseStepEvent {
}
