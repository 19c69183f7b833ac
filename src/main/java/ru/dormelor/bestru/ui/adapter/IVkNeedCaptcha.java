/*
 * A single setter taking a boolean flag for captcha need.
 */
package ru.dormelor.bestru.ui.adapter;

public interface IVkNeedCaptcha {
   public void setVkNeedCaptchaItem(boolean need);
}
