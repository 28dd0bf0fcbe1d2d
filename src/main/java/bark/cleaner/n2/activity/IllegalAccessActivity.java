package bark.cleaner.n2.activity;

/**
 * Declares nothing of its own; all behavior comes from BaseActivity.
 */
public class IllegalAccessActivity extends BaseActivity {}
