package butterknife;

import android.app.Activity;
import android.view.View;

/**
 * Small working replacement for the view-binding library (not served by any registry): bind finds
 * the generated {@code <class>$$ViewBinder} of the target's class or of the nearest superclass
 * that has one, and lets it look up the target's views.
 */
public final class ButterKnife {

    public interface ViewBinder<T> {
        void bind(Finder finder, T target, Object source);

        void unbind(T target);
    }

    /** Looks views up in an activity. */
    public static class Finder {

        public View findRequiredView(Object source, int id, String who) {
            View view = ((Activity) source).findViewById(id);
            if (view == null) {
                throw new IllegalStateException("Required view with id " + id + " for " + who + " was not found");
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        public <T> T castView(View view, int id, String who) {
            // The cast is checked where the binder assigns the field.
            return (T) view;
        }
    }

    private ButterKnife() {
    }

    @SuppressWarnings("unchecked")
    public static void bind(Activity target) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                ViewBinder<Activity> binder = (ViewBinder<Activity>) Class.forName(cls.getName() + "$$ViewBinder").newInstance();
                binder.bind(new Finder(), target, target);
                return;
            } catch (ClassNotFoundException e) {
                // no binder for this class: try its superclass
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Unable to bind views for " + target.getClass().getName(), e);
            }
        }
    }
}
