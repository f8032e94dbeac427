/*
 * Shows a hint view for each resource category whose files are not all present, and hides the
 * views of categories listed as active. showAvailableHints checks categories 1 to 3 only when the
 * OBB directory exists, and categories 4 and 5 only when the base path exists. It makes the view
 * of each incomplete category VISIBLE and never hides any. hideHints reads the active categories
 * from ResourceUtils, makes each matching view INVISIBLE, removes that category from the set and
 * stores the set back.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.view.View;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.utils.download.ResourceUtils;

import java.io.File;
import java.util.List;
import java.util.Set;

public class HintController {
	/**
	 * The slots line up with category numbers: in both methods, hintViewN belongs to category N.
	 */
	private View hintView1,hintView2,hintView3,hintView4,hintView5,hintView6,hintView7;
	public HintController(View view1, View view2, View view3, View view4,
			View view5) {
		hintView1 = view1;
		hintView2 = view2;
		hintView3 = view3;
		hintView4 = view4;
		hintView5 = view5;
	}

	public final void showAvailableHints(Context context) {
		// One flag per category key, at index category minus 1; a flag stays false unless its
		// category is found complete, so a category that is never checked counts as incomplete.
		boolean[] resources = new boolean[ResourceUtils.resourceFilesByType.keySet().size()];
		int i = 0;
		String obbPath = FileUtils.getObbDirPath(context);
		if ((obbPath != null) && new File(obbPath).exists())
			while (i <= 2) {
				List<String> missing = ResourceUtils.getResourceList(context, i + 1);
				// A category counts as complete only when the list comes back non-null and empty;
				// a null list leaves the flag false.
				if ((missing != null) && (missing.size() == 0)) {
					resources[i] = true;
				}
				i++;
			}
		String basePath = TalvizoContext.getInstance().getBaseUrl();
		if ((basePath != null) && new File(basePath).exists()) {
			for (int j = 3; j <= 4; ++j) {
				List<String> missing = ResourceUtils.getResourceList(context, j + 1);
				if ((missing != null) && (missing.size() == 0)) {
					resources[j] = true;
				}
			}
		}

		int k = 0;
		while (k < resources.length) {
			// Example: with the OBB directory absent, flags 0 to 2 stay false, so hint views 1, 2
			// and 3 are made visible even if their files exist.
			switch (k + 1) {
			case 1:
				if (resources[k] != true) {
					hintView1.setVisibility(View.VISIBLE);
				}
				break;

			case 2:
				if (resources[k] != true) {
					hintView2.setVisibility(View.VISIBLE);
				}
				break;

			case 3:
				if (resources[k] != true) {
					hintView3.setVisibility(View.VISIBLE);
				}
				break;

			case 4:
				if (resources[k] != true) {
					hintView4.setVisibility(View.VISIBLE);
				}
				break;

			case 5:
				if (resources[k] != true) {
					hintView5.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
			k++;
		}
	}

	public final void hideHints() {
		Set<Integer> categories = ResourceUtils.getActiveCategories();
		if (categories.size() > 0) {
			for (Integer category : categories) {
				switch (category) {
				case 1:
					hintView1.setVisibility(View.INVISIBLE);
					break;

				case 2:
					hintView2.setVisibility(View.INVISIBLE);
					break;

				case 3:
					hintView3.setVisibility(View.INVISIBLE);
					break;

				case 4:
					hintView4.setVisibility(View.INVISIBLE);
					break;

				case 5:
					hintView5.setVisibility(View.INVISIBLE);
					break;

				case 6:
					hintView6.setVisibility(View.INVISIBLE);
					break;

				case 7:
					hintView7.setVisibility(View.INVISIBLE);
					break;

				default:
					break;
				}
				// A category outside 1 to 7 matches no case but is still removed from the set
				// before the set is saved.
				categories.remove(category);
			}
			ResourceUtils.setActiveCategories(categories);
		}
	}
}
