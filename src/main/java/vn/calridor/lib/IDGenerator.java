package vn.calridor.lib;

import android.app.Activity;
import android.util.SparseIntArray;

import java.lang.reflect.Field;

/**
 * Maps each id of the plug-in's hand-written R (layout, id, string, color, drawable) to the id of the resource
 * of the same name and type in the host app's package, as given to initPackage (0 where the app has none).
 */
public class IDGenerator {
	private static String packageName;
	private Activity activity;

	public static void initPackage(String packageName) {
		IDGenerator.packageName = packageName;
	}

	public IDGenerator(Activity activity) {
		this.activity = activity;
	}

	public SparseIntArray getIDList() {
		SparseIntArray ids = new SparseIntArray();
		// Only these five R classes are mapped. Each class's simple name (layout, id, ...) is the
		// resource type passed to getIdentifier.
		Class<?>[] types = { R.layout.class, R.id.class, R.string.class, R.color.class, R.drawable.class };
		try {
			for (Class<?> type : types) {
				for (Field field : type.getFields()) {
					// field.getInt(null) reads the static id. If the same id appears in two
					// classes, the entry put last wins.
					ids.put(field.getInt(null), activity.getResources().getIdentifier(field.getName(),
							type.getSimpleName(), packageName));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return ids;
	}
}
