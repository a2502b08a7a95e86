/*
 * Contract for activities that receive a non-null HoneManager.
 */
package tools.hone.library.views;

import android.support.annotation.NonNull;

import tools.hone.library.managers.HoneManager;

public interface IHoneActivity {
    void setHoneManager(@NonNull HoneManager hone);
}
