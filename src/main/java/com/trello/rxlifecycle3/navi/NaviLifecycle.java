package com.trello.rxlifecycle3.navi;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.trello.navi2.NaviComponent;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.internal.Preconditions;

/**
 * Factory methods for creating {@link LifecycleProvider}s from {@link NaviComponent}s.
 */
@Deprecated
public final class NaviLifecycle {

  /**
   * Only static factories are used; the constructor throws so even a reflective instantiation
   * fails.
   */
  private NaviLifecycle() {
    throw new AssertionError("No instances!");
  }

  /**
   * Create an {@link LifecycleProvider} from a {@link NaviComponent}.
   */
  @CheckResult @NonNull
  public static LifecycleProvider<ActivityEvent>
      createActivityLifecycleProvider(@NonNull NaviComponent activity) {
    // Fails fast with a named message instead of a bare exception inside the provider constructor.
    Preconditions.checkNotNull(activity, "activity == null");
    return new ActivityLifecycleProvider(activity);
  }

  /**
   * Create an {@link LifecycleProvider} from a {@link NaviComponent}.
   */
  @CheckResult @NonNull
  public static LifecycleProvider<FragmentEvent>
      createFragmentLifecycleProvider(@NonNull NaviComponent fragment) {
    // Same early null check as for activities, with a fragment-specific message.
    Preconditions.checkNotNull(fragment, "fragment == null");
    return new FragmentLifecycleProvider(fragment);
  }
}
