// Stand-in for Play services' tasks (a sign-in service, not served here): the source of a task
// that completes with a value.
package tasks;

public class TaskSource<T> {
}
