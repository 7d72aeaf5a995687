package com.example.jingying02.entity;

//活动列表模块的Entity
public class ShowEntity extends ShowDetalEntity {
}
