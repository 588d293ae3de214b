/*
 * Declares an empty class whose class object the scheduler names as the job's target component.
 */
package com.syrafen.apps.sdk.helpers.clickchecker;

public class SofaClickJobService {
}
