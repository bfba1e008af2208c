/*
 * Declares an empty activity that adds nothing to BaseActivity.
 */
package com.calmeto.mpos.money.activity;

public class UpdateCheckingActivity extends BaseActivity
{
}
