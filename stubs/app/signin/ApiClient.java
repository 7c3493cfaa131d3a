// Stand-in for Play services (a sign-in service, not served here): the API client that a
// ClientTaskHolder pairs with its task source.
package app.signin;

public class ApiClient<O> {
}
