package android.databinding;

import android.view.View;

import com.ixlerel.dev529291.app900654.R;
import com.ixlerel.dev529291.app900654.databinding.MusicPlayerBinding;
import com.ixlerel.dev529291.app900654.databinding.TrackControlsBinding;
import com.ixlerel.dev529291.app900654.databinding.TrackItemBinding;

/**
 * Maps the app's binding layouts to their binding classes; DataBindingUtil creates one and asks
 * it for every binding. Layouts not listed here have no binding (null, or 0 for a tag).
 */
class DataBinderMapper {
    /**
     * The app's minSdkVersion; ViewDataBinding reads it when it starts.
     */
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.audio_main:
                return new MusicPlayerBinding(bindingComponent, view);
            case R.layout.music_controls:
                return new TrackControlsBinding(bindingComponent, view);
            case R.layout.audio_list_row_audioplayer_1599063502_07eece82fc:
                return new TrackItemBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * Only layouts with a merge root bind several views; none of the app's layouts has one.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Takes the root's tag, "layout/<name>_0".
     */
    int getLayoutId(String tag) {
        if ("layout/audio_main_0".equals(tag)) {
            return R.layout.audio_main;
        }
        if ("layout/music_controls_0".equals(tag)) {
            return R.layout.music_controls;
        }
        if ("layout/audio_list_row_audioplayer_1599063502_07eece82fc_0".equals(tag)) {
            return R.layout.audio_list_row_audioplayer_1599063502_07eece82fc;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        switch (id) {
            case BR._all:
                return "_all";
            case BR.duration:
                return "duration";
            case BR.presenter:
                return "presenter/track";
            case BR.title:
                return "title";
            case BR.colorIndex:
                return "colorIndex/position";
            case BR.visible:
                return "visible";
            case BR.includedBinding:
                return "includedBinding/itemBinding";
            case BR.progress:
                return "progress";
            case BR.dataItem:
                return "dataItem";
            case BR.textColor:
                return "textColor";
        }
        return null;
    }
}
