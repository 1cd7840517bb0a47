/*
 * Reports a tap on a list row by its position and an action name.
 */
package app.diary.listener;

public interface ListActionListener {
    void onClick(int position, String action);
}
