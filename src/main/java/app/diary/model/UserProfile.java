/*
 * Holds the signed-in user's fields as strings. The id, session value and login type are fixed at
 * construction, while name, email, phone and image URL have setters. LoginActivity builds one from
 * the server's id and name and the entered email, with empty phone, image and session and login
 * type "normal".
 */
package app.diary.model;

/**
 * The signed-in user. The id is the one the server knows; guests hold an empty id.
 */
public class UserProfile {
    private String userId, name, email, phone, imageUrl, sessionValue, loginType;

    public UserProfile(String userId, String name, String email, String phone, String imageUrl,
                       String sessionValue, String loginType) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.imageUrl = imageUrl;
        this.sessionValue = sessionValue;
        this.loginType = loginType;
    }

    public String getUserId() { return userId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getSessionValue() { return sessionValue; }

    public String getLoginType() { return loginType; }
}
