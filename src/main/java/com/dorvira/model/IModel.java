/*
 * Marks model classes such as Ad and Version and declares no members.
 */
package com.dorvira.model;

public interface IModel {
}
