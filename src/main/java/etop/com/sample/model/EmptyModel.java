/*
 * A package-private class with no fields or methods.
 */
package etop.com.sample.model;

class EmptyModel {
}
