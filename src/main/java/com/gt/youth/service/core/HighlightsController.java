package com.gt.youth.service.core;

/**
 * This is a callback interface for highlights.
 */
public interface HighlightsController {
	
	/**
	 * Called when the selected view changes.
	 * @param index The index of view that need be selected
	 */
	void changeSelected(int index);
	
	/**
	 * Called when we need show a detailed page for the highlight.
	 * @param index The index of highlight.
	 */
	void showDetailView(int index);
}
