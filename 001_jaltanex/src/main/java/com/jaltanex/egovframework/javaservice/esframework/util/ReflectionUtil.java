/*
 * Reflection helpers that find fields or methods marked with a given annotation and read or write
 * bean properties through getter and setter methods named after a property. The value readers
 * first locate the annotated field, then call the matching getter, so the entity needs a "get"
 * method following that naming. Only members declared on the runtime class itself are searched, so
 * inherited fields and methods are never found. A failed lookup raises RuntimeException, while a
 * failed invocation is rethrown as IllegalArgumentException. The package scanner returns class
 * names rather than loaded classes.
 */
package com.jaltanex.egovframework.javaservice.esframework.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

public class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * Null elements are dropped. Every other element resolves the annotated field on its own
     * runtime class and keeps its iteration position. Any failure, including a missing annotation
     * or getter, surfaces as IllegalArgumentException.
     */
    public static <S> List<Object> fieldValues(Iterable<S> entities, Class<? extends Annotation> annotation) {
        return StreamSupport.stream(entities.spliterator(), false)
                .toList()
                .stream()
                .filter(Objects::nonNull)
                .map(a -> {
                    try {
                        final String name = fieldInfo(a.getClass(), annotation)
                                .getName();

                        return getValue(a, name);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(e);
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * The field lookup sits outside the try, so a missing annotation throws the raw
     * RuntimeException. Only getter lookup and invocation are wrapped, and a null entity fails at
     * getClass.
     */
    public static <S> Object fieldValue(S entity, Class<? extends Annotation> annotation) {
        final String name = fieldInfo(entity.getClass(), annotation)
                .getName();
        try {
            return getValue(entity, name);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Inspects one non-null element and assumes all elements share its class. An empty or all-null
     * iterable throws.
     */
    public static <S> Field fieldInfo(Iterable<S> entities, Class<? extends Annotation> annotation) {
        return StreamSupport.stream(entities.spliterator(), false)
                .toList()
                .stream()
                .filter(Objects::nonNull)
                .findAny()
                .map(a -> fieldInfo(a.getClass(), annotation))
                .orElseThrow(()-> new RuntimeException("fieldInfos::해당 어노테이션이 지정되어 있지 않습니다."));
    }

    /**
     * If several declared methods carry the annotation, findAny does not fix which one is
     * returned.
     */
    public static Method methodInfo(Class<?> entityClass, Class<? extends Annotation> annotation) {
        return Arrays.stream(entityClass.getDeclaredMethods())
                .filter(m -> m.isAnnotationPresent(annotation))
                .findAny()
                .orElseThrow(()-> new RuntimeException("methodInfo::해당 어노테이션이 지정되어 있지 않습니다."));
    }

    /**
     * For example, "id" becomes "setId". Matching is by name only, so overloads are ambiguous, and
     * a value of the wrong type fails in invoke, keeping only the message.
     */
    public static <T> void setValue(T instance, String methodName, Object value) {
        String setMethodName = "set" + capitalize(methodName);

        Method method = Arrays.stream(instance.getClass()
                        .getDeclaredMethods())
                .filter(m -> setMethodName.equals(m.getName()))
                .findAny()
                .orElseThrow(() -> new RuntimeException("setValue::해당 메소드가 지정되어 있지 않습니다."));

        try {
            method.invoke(instance, value);
        } catch (Exception e) {
            throw new IllegalArgumentException("setValue::" + e.getMessage());
        }
    }


    /**
     * For example, "userName" becomes "getUserName". Boolean "is" accessors are never matched.
     */
    public static <T> Object getValue(T instance, String methodName) {
        String getMethodName = "get" + capitalize(methodName);

        Method method = Arrays.stream(instance.getClass()
                        .getDeclaredMethods())
                .filter(m -> getMethodName.equals(m.getName()))
                .findAny()
                .orElseThrow(() -> new RuntimeException("getValue::" + getMethodName + "해당 메소드가 지정되어 있지 않습니다."));

        try {
            return method.invoke(instance);
        } catch (Exception e) {
            throw new IllegalArgumentException("getValue::" + e.getMessage());
        }
    }


    /**
     * Looks only at fields declared directly on the class.
     */
    public static Boolean isExistFieldWithAnnotation(Class<?> entityClass, Class<? extends Annotation> annotation) {
        return Arrays.stream(entityClass.getDeclaredFields())
                .anyMatch(m -> m.isAnnotationPresent(annotation));
    }

    public static Field fieldInfo(Class<?> entityClass, Class<? extends Annotation> annotation) {
        return Arrays.stream(entityClass.getDeclaredFields())
                .filter(m -> m.isAnnotationPresent(annotation))
                .findAny()
                .orElseThrow(()-> new RuntimeException("fieldInfo::해당 어노테이션이 지정되어 있지 않습니다."));
    }

    /**
     * Returns an empty array instead of throwing when nothing matches.
     */
    public static Field[] fieldsInfos(Class<?> entityClass, Class<? extends Annotation> annotation) {
        return  Arrays.stream(entityClass.getDeclaredFields())
                .filter(m -> m.isAnnotationPresent(annotation))
                .toArray(Field[]::new);

    }

    /**
     * Only the first character changes, so "uRL" becomes "URL". A null or empty name is returned
     * unchanged, giving the bare prefix "get" or "set".
     */
    private static String capitalize(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    public static Set<String> findAnnotatedClasses(Class<? extends Annotation> annotationType,
                                                    String... packagesToBeScanned) {
        // Passing false turns off the default component filters, so only the annotation filter
        // selects candidates.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AnnotationTypeFilter(annotationType));
        // A set merges names found twice through overlapping packages, and an empty package list
        // yields an empty set.
        Set<String> ret = new HashSet<>();
        for (String pkg : packagesToBeScanned) {
            Set<BeanDefinition> beanDefs = provider.findCandidateComponents(pkg);
            beanDefs.stream()
                    .map(BeanDefinition::getBeanClassName)
                    .forEach(ret::add);
        }
        return ret;
    }
}
