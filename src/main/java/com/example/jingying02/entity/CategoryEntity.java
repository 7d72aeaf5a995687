package com.example.jingying02.entity;

//商品分类的Entity
public class CategoryEntity extends BrandChildEntity {
}
