// Replacement for ActiveAndroid's Application (the ORM is not served by any registry): a plain base; the subclass calls ActiveAndroid.initialize itself.
package com.activeandroid.app;

public class Application extends android.app.Application {
}
